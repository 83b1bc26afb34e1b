/*
 * Serializable description of one PDF: its URL, name, size and description, all kept as strings.
 */
package com.app.spardhamantraacademy.Model;

import java.io.Serializable;

public class PDFDetails  implements Serializable {

    private String pdfURL;
    private String pdfName;
    /**
     * A string, so no unit or numeric check applies here; callers needing a number must parse it.
     */
    private String pdfSize;
    private String pdfDescription;

    public String getPdfDescription() {
        return pdfDescription;
    }

    public String getPdfName() {
        return pdfName;
    }

    public String getPdfSize() {
        return pdfSize;
    }

    public String getPdfURL() {
        return pdfURL;
    }

    public void setPdfDescription(String pdfDescription) {
        this.pdfDescription = pdfDescription;
    }

    public void setPdfName(String pdfName) {
        this.pdfName = pdfName;
    }

    public void setPdfSize(String pdfSize) {
        this.pdfSize = pdfSize;
    }

    public void setPdfURL(String pdfURL) {
        this.pdfURL = pdfURL;
    }
}
