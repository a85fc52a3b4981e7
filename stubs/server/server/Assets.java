// Part of the backend replacement (stubs/server): builds the files chapters and covers name (PNG, PDF, WAV, EPUB, zip) at request time.
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Assets {
    static final int[] COLORS = {0xE53935, 0x1E88E5, 0x43A047, 0xFB8C00, 0x8E24AA, 0x00ACC1, 0x6D4C41, 0xFDD835};

    /**
     * Covers and chapter images here are generated, not stored: a flat colour with a 4-pixel dark
     * frame, written as an 8-bit RGB PNG (colour type 2) in which every row starts with filter
     * byte 0.
     */
    static byte[] png(int rgb, int width, int height) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        for (int y = 0; y < height; y++) {
            z.write(0);
            for (int x = 0; x < width; x++) {
                boolean frame = x < 4 || y < 4 || x >= width - 4 || y >= height - 4;
                int c = frame ? 0x212121 : rgb;
                z.write(c >> 16);
                z.write(c >> 8);
                z.write(c);
            }
        }
        z.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        byte[] header = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
        putInt(header, 0, width);
        putInt(header, 4, height);
        chunk(out, "IHDR", header);
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] len = new byte[4];
        putInt(len, 0, data.length);
        out.write(len);
        CRC32 crc = new CRC32();
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        crc.update(t);
        crc.update(data);
        out.write(t);
        out.write(data);
        putInt(len, 0, (int) crc.getValue());
        out.write(len);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >> 24);
        b[at + 1] = (byte) (v >> 16);
        b[at + 2] = (byte) (v >> 8);
        b[at + 3] = (byte) v;
    }

    /** One page per entry of pages; each page holds its lines in Helvetica. */
    static byte[] pdf(List<List<String>> pages) {
        // Objects are numbered as catalog 1, page tree 2, then a page and its content stream for
        // each entry, with the font last. With 2 pages the font is object 7, and the xref table
        // lists 8 entries.
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int n = pages.size(), font = 3 + 2 * n;
        int[] offsets = new int[font + 1];
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < n; i++) kids.append(3 + 2 * i).append(" 0 R ");
        String[] objects = new String[font + 1];
        objects[1] = "<</Type/Catalog/Pages 2 0 R>>";
        objects[2] = "<</Type/Pages/Kids[" + kids + "]/Count " + n + ">>";
        for (int i = 0; i < n; i++) {
            StringBuilder text = new StringBuilder("BT /F1 14 Tf 30 360 Td 18 TL\n");
            for (String line : pages.get(i)) {
                text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(")'\n");
            }
            text.append("ET");
            objects[3 + 2 * i] = "<</Type/Page/Parent 2 0 R/MediaBox[0 0 300 400]/Resources<</Font<</F1 " + font
                    + " 0 R>>>>/Contents " + (4 + 2 * i) + " 0 R>>";
            objects[4 + 2 * i] = "<</Length " + text.length() + ">>\nstream\n" + text + "\nendstream";
        }
        objects[font] = "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>";
        for (int i = 1; i <= font; i++) {
            offsets[i] = pdf.length();
            pdf.append(i).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(font + 1).append("\n0000000000 65535 f \n");
        for (int i = 1; i <= font; i++) pdf.append(String.format("%010d 00000 n \n", offsets[i]));
        pdf.append("trailer\n<</Size ").append(font + 1).append("/Root 1 0 R>>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** One second of a sine tone, 8 kHz 8-bit mono PCM. */
    static byte[] wav(int hz) {
        // Audio chapters get this generated tone, not recorded sound. There is one byte per sample
        // at 8000 samples a second, so the data size equals rate and the RIFF size is 36 + rate.
        int rate = 8000;
        byte[] b = new byte[44 + rate];
        String h = "RIFF....WAVEfmt ";
        for (int i = 0; i < 16; i++) b[i] = (byte) h.charAt(i);
        le(b, 4, 36 + rate, 4);
        le(b, 16, 16, 4);
        le(b, 20, 1, 2);
        le(b, 22, 1, 2);
        le(b, 24, rate, 4);
        le(b, 28, rate, 4);
        le(b, 32, 1, 2);
        le(b, 34, 8, 2);
        System.arraycopy("data".getBytes(StandardCharsets.US_ASCII), 0, b, 36, 4);
        le(b, 40, rate, 4);
        for (int i = 0; i < rate; i++) b[44 + i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * hz * i / rate));
        return b;
    }

    private static void le(byte[] b, int at, int v, int len) {
        for (int i = 0; i < len; i++) b[at + i] = (byte) (v >> (8 * i));
    }

    static byte[] text(String path) throws IOException {
        try (InputStream in = Assets.class.getResourceAsStream(path)) {
            if (in == null) throw new IOException("missing " + path);
            return in.readAllBytes();
        }
    }

    /** HTML5 zip: every file of the folder under index/, so it unpacks to index/index.html. */
    static byte[] html5(String folder, List<String> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String f : files) put(zip, "index/" + f, text("content/" + folder + "/" + f));
        }
        return out.toByteArray();
    }

    /** EPUB 2: mimetype, container.xml, package, NCX and one XHTML page per text file (first line is its heading). */
    static byte[] epub(String title, String id, String folder, List<String> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            byte[] mime = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry e = new ZipEntry("mimetype");
            // EPUB needs the mimetype entry first and uncompressed, so it is STORED with its size
            // and CRC set before it is written.
            e.setMethod(ZipEntry.STORED);
            e.setSize(mime.length);
            CRC32 crc = new CRC32();
            crc.update(mime);
            e.setCrc(crc.getValue());
            zip.putNextEntry(e);
            zip.write(mime);
            zip.closeEntry();
            put(zip, "META-INF/container.xml", ("<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>").getBytes(StandardCharsets.UTF_8));
            StringBuilder manifest = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
            for (int i = 0; i < files.size(); i++) {
                String[] lines = new String(text("content/" + folder + "/" + files.get(i)), StandardCharsets.UTF_8).trim().split("\n");
                StringBuilder page = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>")
                        .append(esc(lines[0])).append("</title></head><body><h2>").append(esc(lines[0])).append("</h2>");
                for (int l = 1; l < lines.length; l++) page.append("<p>").append(esc(lines[l])).append("</p>");
                put(zip, "OEBPS/page" + (i + 1) + ".xhtml", page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
                manifest.append("<item id=\"page").append(i + 1).append("\" href=\"page").append(i + 1).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"page").append(i + 1).append("\"/>");
                nav.append("<navPoint id=\"n").append(i + 1).append("\" playOrder=\"").append(i + 1).append("\"><navLabel><text>").append(esc(lines[0]))
                        .append("</text></navLabel><content src=\"page").append(i + 1).append(".xhtml\"/></navPoint>");
            }
            put(zip, "OEBPS/content.opf", ("<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"uid\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + esc(title) + "</dc:title><dc:language>en</dc:language><dc:identifier id=\"uid\">" + id
                    + "</dc:identifier></metadata><manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>" + manifest
                    + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>").getBytes(StandardCharsets.UTF_8));
            put(zip, "OEBPS/toc.ncx", ("<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head><meta name=\"dtb:uid\" content=\"" + id
                    + "\"/></head><docTitle><text>" + esc(title) + "</text></docTitle><navMap>" + nav + "</navMap></ncx>").getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
