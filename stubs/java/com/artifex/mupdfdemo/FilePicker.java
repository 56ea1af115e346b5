// Stand-in for the MuPDF viewer's file picker (com.artifex.mupdfdemo.FilePicker), not served: only the
// type and the support interface that PdfActivity implements.
package com.artifex.mupdfdemo;

public abstract class FilePicker {
    public interface FilePickerSupport {
        void performPickFor(FilePicker picker);
    }
}
