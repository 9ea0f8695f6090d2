/*
 * Converts Word documents to an HTML file on disk so a WebView can load it. toHtml picks a reader
 * by the path's ending, renders the document to a string and writes it into the temporary folder.
 * The .doc path builds a DOM with POI's WordToHtmlConverter and serializes it with a transformer;
 * the .docx path walks the body elements and writes the markup by hand. Any exception along the
 * way, including a missing or unreadable file, makes toHtml return an empty string.
 */
package com.zendarel.word.html

import android.text.TextUtils
import org.apache.poi.hwpf.HWPFDocument
import org.apache.poi.hwpf.converter.WordToHtmlConverter
import org.apache.poi.util.XMLHelper
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.apache.poi.xwpf.usermodel.XWPFParagraph
import org.apache.poi.xwpf.usermodel.XWPFTable
import java.io.File
import java.io.FileInputStream
import java.io.StringWriter
import javax.xml.transform.OutputKeys
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult

/** Word files as HTML pages, to show in a WebView (Apache POI reads them). */
object WordToHtml {

    /**
     * Writes the .doc or .docx at [docPath] as an HTML file into the temporary folder (the app's cache folder on
     * Android) and returns its path; "" when the file can't be read.
     */
    @JvmStatic
    fun toHtml(docPath: String): String = try {
        // The check ignores case, so report.DOCX takes the docx path; every other ending,
        // including .doc or none at all, goes to the HWPF reader.
        val html = if (docPath.endsWith("docx", true)) docxHtml(docPath) else docHtml(docPath)
        // The output is named after the source file plus .html, so a.docx becomes a.docx.html, and
        // a second file with the same name from another folder writes over the first.
        val out = File(System.getProperty("java.io.tmpdir"), File(docPath).name + ".html")
        out.writeText(html)
        out.path
    } catch (e: Exception) {
        ""
    }

    /** A .doc through POI's HWPF converter (text, tables and styles; no pictures). */
    private fun docHtml(path: String): String {
        val converter = WordToHtmlConverter(XMLHelper.newDocumentBuilder().newDocument())
        FileInputStream(path).use { converter.processDocument(HWPFDocument(it)) }
        val writer = StringWriter()
        XMLHelper.newTransformer().apply {
            setOutputProperty(OutputKeys.METHOD, "html")
            setOutputProperty(OutputKeys.ENCODING, "UTF-8")
        }.transform(DOMSource(converter.document), StreamResult(writer))
        return writer.toString()
    }

    /** A .docx as plain HTML: its paragraphs and tables, in order. */
    private fun docxHtml(path: String): String {
        val html = StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body>")
        // The input stream is closed once XWPFDocument has read it; body elements that are neither
        // paragraphs nor tables are skipped.
        FileInputStream(path).use { XWPFDocument(it) }.bodyElements.forEach { element ->
            if (element is XWPFParagraph) {
                html.append("<p>").append(TextUtils.htmlEncode(element.text)).append("</p>")
            } else if (element is XWPFTable) {
                html.append("<table border=\"1\">")
                element.rows.forEach { row ->
                    html.append("<tr>")
                    row.tableCells.forEach { html.append("<td>").append(TextUtils.htmlEncode(it.text)).append("</td>") }
                    html.append("</tr>")
                }
                html.append("</table>")
            }
        }
        return html.append("</body></html>").toString()
    }
}
