// Stand-in for Aspose.Cells for Java (not served anywhere reachable): an .xls/.xlsx read by Apache POI; save(HTML) writes one table per sheet.
package com.aspose.cells;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.jsoup.nodes.Entities;

public class Workbook {
    private final org.apache.poi.ss.usermodel.Workbook workbook;
    private final WorksheetCollection worksheets;

    public Workbook(InputStream stream) throws Exception {
        this.workbook = WorkbookFactory.create(stream);
        this.worksheets = new WorksheetCollection(workbook);
    }

    public WorksheetCollection getWorksheets() {
        return worksheets;
    }

    public Style createStyle() {
        return new Style();
    }

    public void save(String fileName, int saveFormat) throws Exception {
        // Only HTML is written here, and other formats throw; Aspose.Cells itself also saves
        // formats such as XLSX and PDF.
        if (saveFormat != SaveFormat.HTML) {
            throw new UnsupportedOperationException("The stand-in writes HTML only.");
        }
        DataFormatter formatter = new DataFormatter();
        FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n"
                + "<style>table{border-collapse:collapse}td{border:1px solid #ccc;vertical-align:top}"
                + "td.nowrap{white-space:nowrap}</style>\n</head>\n<body>\n");
        // Each sheet becomes a bare table of POI-formatted cell text, and wrapping is the only
        // style kept, whereas Aspose.Cells carries cell formatting into its HTML.
        for (int s = 0; s < worksheets.getCount(); s++) {
            Worksheet worksheet = worksheets.get(s);
            html.append("<h2>").append(Entities.escape(worksheet.getName())).append("</h2>\n<table>\n");
            int maxRow = worksheet.getCells().getMaxDataRow();
            for (int r = 0; r <= maxRow; r++) {
                Row row = worksheet.sheet.getRow(r);
                html.append("<tr>");
                if (row != null) {
                    for (int c = 0; c < Math.max(row.getLastCellNum(), 0); c++) {
                        Cell cell = row.getCell(c);
                        String text = cell == null ? "" : formatter.formatCellValue(cell, evaluator);
                        html.append(worksheet.wrapText ? "<td>" : "<td class=\"nowrap\">")
                                .append(Entities.escape(text)).append("</td>");
                    }
                }
                html.append("</tr>\n");
            }
            html.append("</table>\n");
        }
        html.append("</body>\n</html>\n");
        Files.write(new File(fileName).toPath(), html.toString().getBytes(StandardCharsets.UTF_8));
    }

    public void dispose() {
        try {
            workbook.close();
        } catch (IOException e) {
            // Closing a read-only workbook has nothing to flush.
        }
    }
}
