/*
 * Robolectric tests of PdfActivity, each built from the intent that PdfActivity.createIntent makes
 * for a book URL and an optional voice URL. The first test loads a three-page book from the test
 * server and checks that the voice button starts VoicePlayService on a downloaded local file. The
 * second test gives no voice and a book that does not exist, and checks that the viewer reports
 * the failure instead of showing a reader.
 */
package com.tordezo.teach.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tordezo.TestServer;
import com.tordezo.stubserver.ApiServer;
import com.tordezo.tool.R;
import com.tordezo.util.VoicePlayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * T13: the course book viewer with the teacher's voice (PdfActivity), opened as the class list
 * opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfActivityTest {

    /**
     * Builds the intent with the app's own factory, so the extras match what callers pass; setup()
     * drives the activity through create, start and resume.
     */
    private PdfActivity open(String pdf, String voice) throws Exception {
        new LiveClassSupport();
        Intent intent = PdfActivity.createIntent(RuntimeEnvironment.getApplication(), pdf, voice);
        return Robolectric.buildActivity(PdfActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheBookAndPlaysTheTeachersVoice() throws Exception {
        ApiServer server = TestServer.get();
        PdfActivity pdf = open(server.url("files/books/3111.pdf"), server.url("files/prepare/name.wav"));
        final TextView pageNumber = (TextView) pdf.findViewById(R.id.pageNumber);
        // The label reads "1/3" only once the book has loaded on page one of three, so the button
        // is not tapped before the viewer is ready.
        TestServer.waitFor(() -> "1/3".contentEquals(pageNumber.getText()));

        // Clears earlier starts so that the next started service can only come from the tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        pdf.findViewById(R.id.pdf_course_voice_btn).performClick();
        TestServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(VoicePlayService.FLAG_PLAY, play.getIntExtra(VoicePlayService.EXTRA_FLAG, 0));
        // A URL would give a File whose length is 0, so a positive length shows the voice was
        // fetched to a local file first.
        assertTrue(new File(play.getStringExtra(VoicePlayService.EXTRA_DATA_SOURCE)).length() > 0);
    }

    @Test
    public void withoutAVoiceThereIsNoVoiceButtonAndAMissingBookIsReported() throws Exception {
        ApiServer server = TestServer.get();
        PdfActivity pdf = open(server.url("files/books/none.pdf"), null);
        assertEquals(View.GONE, pdf.findViewById(R.id.pdf_course_voice_btn).getVisibility());
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        // The frame's first child is not a MuPDFReaderView, so no reader was put in place for the
        // missing book.
        assertTrue(pdf.findViewById(R.id.frameLayout) instanceof android.view.ViewGroup
                && !(((android.view.ViewGroup) pdf.findViewById(R.id.frameLayout)).getChildAt(0) instanceof com.artifex.mupdfdemo.MuPDFReaderView));
    }
}
