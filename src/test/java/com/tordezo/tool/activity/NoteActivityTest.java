/*
 * Checks a finished class's memo reached from the class history. The memo screen shows the
 * teacher's notes and opens the class material as a PDF. It also opens the chat history of the
 * class, whose messages are checked.
 */
package com.tordezo.tool.activity;

import static com.tordezo.tool.OneToOneSupport.clickRow;
import static com.tordezo.tool.OneToOneSupport.nextStarted;
import static com.tordezo.tool.OneToOneSupport.open;
import static com.tordezo.tool.OneToOneSupport.waitForText;
import static org.junit.Assert.assertEquals;

import com.tordezo.TestServer;
import com.tordezo.teach.activity.PdfActivity;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A finished class's memo, its material and the chat of the class, from the class history.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteActivityTest {

    @Test
    public void memoShowsTheTeachersNotesAndTheClassChat() throws Exception {
        TestServer.logIn();
        ClassHistoryActivity history = Robolectric.buildActivity(ClassHistoryActivity.class).setup().get();
        waitForText(history, "Hello and goodbye");
        // Tapping the row titled with the class name opens the memo screen, which open then builds
        // from the started intent.
        clickRow(history.getWindow().getDecorView(), "Hello and goodbye");
        NoteActivity note = open(NoteActivity.class);

        waitForText(note, "hello, goodbye");
        waitForText(note, "Nice to meet you");

        note.findViewById(R.id.note_line_material).performClick();
        // The material link starts the PDF screen, and its "pdfurl" extra is the stub server's
        // address for files/books/3111.pdf.
        assertEquals(TestServer.get().url("files/books/3111.pdf"), nextStarted(PdfActivity.class).getStringExtra("pdfurl"));

        note.findViewById(R.id.class_chat_history).performClick();
        ChatHistoryActivity chat = open(ChatHistoryActivity.class);
        waitForText(chat, "Hi Lily, can you hear me?");
        waitForText(chat, "Yes, I can.");
    }
}
