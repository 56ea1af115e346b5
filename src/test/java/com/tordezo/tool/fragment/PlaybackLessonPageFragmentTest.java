/*
 * Opens a small hand-written PDF in PlaybackLessonPageFragment and checks that the page keeps its
 * aspect ratio and that only the stroke tagged for page 1 is drawn. The strokes are built from
 * JSON with Gson. They go into the IM message control's map under a null key before the fragment
 * is added. The fragment is committed into a bare FragmentActivity. The test then waits until both
 * images have loaded and the WhiteboardView has drawn line pixels. The helpers render the board
 * into an ARGB bitmap and look for pixels that exactly equal LINE_COLOR.
 */
package com.tordezo.tool.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.tordezo.TestServer;
import com.tordezo.teach.control.QavsdkControl;
import com.tordezo.teach.protocol.Message.MessageHead;
import com.tordezo.teach.protocol.Message.WhiteboardDrawline;
import com.tordezo.teach.protocol.ObservableArrayList;
import com.tordezo.teach.widget.WhiteboardView.WhiteboardView;
import com.tordezo.tool.R;
import com.tordezo.util.ConstantUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** A lesson's PDF page shown with the teaching marks replayed on it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackLessonPageFragmentTest {
    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so the PDF does
     * not outlive the test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void showsThePageAndReplaysItsMarks() throws Exception {
        TestServer.get();
        TestServer.logIn();
        // The class's message lists live in the IM message control, ready once the IM is logged in.
        QavsdkControl.getInstance().initIMSDK();
        // The message control is not available straight after initIMSDK returns, so the test polls
        // for it before putting marks into its map.
        TestServer.waitFor(() -> QavsdkControl.getInstance().getMessageControl() != null);
        File pdf = dir.newFile("lesson.pdf");
        FileOutputStream out = new FileOutputStream(pdf);
        // ISO-8859-1 writes each character as exactly one byte. The first page's MediaBox of 600
        // by 800 gives the 0.75 aspect ratio asserted below.
        out.write("%PDF-1.4\n1 0 obj << /Type /Page /MediaBox [0 0 600 800] >> endobj\n2 0 obj << /Type /Page >> endobj\n%%EOF\n".getBytes("ISO-8859-1"));
        out.close();
        // A teacher's stroke on page 1 (points packed y << 16 | x, in 0-10000) and one on page 2.
        ObservableArrayList<MessageHead> marks = new ObservableArrayList<>();
        // For example, (1000 << 16) | 1000 = 65,537,000, which packs y=1000 and x=1000, a tenth of
        // the way in on both axes; the second point sits nine tenths in. Page 2's stroke runs
        // along the other diagonal, from x 9000, y 1000 to x 1000, y 9000.
        marks.add(stroke(1, (1000 << 16) | 1000, (9000 << 16) | 9000));
        marks.add(stroke(2, (1000 << 16) | 9000, (9000 << 16) | 1000));
        // newInstance names no teacher, so the page reads the list kept under no id.
        QavsdkControl.getInstance().getMessageControl().getMessageMap().put(null, marks);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The fragment is opened with 0, and the stroke tagged atPage 1 is the one expected to
        // appear on it.
        PlaybackLessonPageFragment page = PlaybackLessonPageFragment.newInstance(pdf.getPath(), 0);
        // commitNow attaches the fragment synchronously, so its views can be looked up on the very
        // next lines.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        final ImageView pageImage = (ImageView) host.findViewById(R.id.pagefragment_imageView);
        final ImageView replayImage = (ImageView) host.findViewById(R.id.imageView);
        final WhiteboardView board = (WhiteboardView) host.findViewById(R.id.pagefragment_whiteboard);
        // The page bitmap, the replay image and the strokes all arrive asynchronously. A nonzero
        // line count also proves that the board has been laid out.
        TestServer.waitFor(() -> pageImage.getDrawable() != null && replayImage.getDrawable() != null
                && lineLength(board) > 0);
        Bitmap shown = ((BitmapDrawable) pageImage.getDrawable()).getBitmap();
        // For example, a 600 by 800 page gives 0.75; a tolerance of 0.01 absorbs rounding in the
        // scaled bitmap.
        assertEquals(600f / 800f, shown.getWidth() / (float) shown.getHeight(), 0.01f);
        // Only page 1's stroke, a diagonal from top-left to bottom-right of the page, is drawn.
        int w = shown.getWidth();
        int h = shown.getHeight();
        Bitmap drawn = draw(board);
        // The bitmap is taken to be centred in the ImageView, and the board to share its origin.
        // For example, a 1000-pixel-wide view showing a 600-pixel bitmap puts the page's left edge
        // at 500 - 300 = 200.
        int left = pageImage.getWidth() / 2 - w / 2;
        int top = pageImage.getHeight() / 2 - h / 2;
        // The page centre lies on both diagonals, so a mark here only shows that some stroke was
        // drawn.
        assertTrue(red(drawn, left + w / 2, top + h / 2));
        // The point at 3/10 of the width and 7/10 of the height lies on page 2's diagonal but not
        // on page 1's, so finding no line colour here shows that page 2's stroke was left out.
        assertTrue(!red(drawn, left + w * 3 / 10, top + h * 7 / 10));
    }

    private static WhiteboardDrawline stroke(int page, int from, int to) {
        // Type 302 and the field names atPage and ptArray must match WhiteboardDrawline's Gson
        // mapping, or the stroke deserialises without its page and points.
        return new Gson().fromJson("{\"type\":302,\"sender\":\"tch_201\",\"data\":{\"atPage\":" + page
                + ",\"ptArray\":[" + from + "," + to + "]}}", WhiteboardDrawline.class);
    }

    private static Bitmap draw(WhiteboardView board) {
        // ARGB_8888 keeps full 32-bit colours, so getPixel can be compared exactly with
        // LINE_COLOR.
        Bitmap bitmap = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int lineLength(WhiteboardView board) {
        // Bitmap.createBitmap throws on a zero size, so before layout this returns 0 and lets the
        // wait keep polling.
        if (board.getWidth() == 0) {
            return 0;
        }
        Bitmap drawn = draw(board);
        int n = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                // Only exact matches count, so anti-aliased edge pixels are missed. The caller
                // only needs a count above zero.
                if (drawn.getPixel(x, y) == ConstantUtil.ScreenConfig.LINE_COLOR) {
                    n++;
                }
            }
        }
        return n;
    }

    private static boolean red(Bitmap drawn, int x, int y) {
        // A 7 by 7 window around the point allows for rounding in where the line lands. There is
        // no bounds check, so the point must be at least 3 pixels inside the bitmap.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dy = -3; dy <= 3; dy++) {
                if (drawn.getPixel(x + dx, y + dy) == ConstantUtil.ScreenConfig.LINE_COLOR) {
                    return true;
                }
            }
        }
        return false;
    }
}
