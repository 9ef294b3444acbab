// Stand-in for the billing platform's ExcelToCsv: writes the first sheet of an Excel file as a CSV file of the same name.
package org.cyberix.commons.utils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ExcelToCsv {

    /**
     * Converts the first sheet of the Excel file into outputDir/&lt;name&gt;.csv, one line per row, the cells
     * (as formatted in the sheet) joined by the separator.
     */
    public void convertExcelToCSV(String excelFilePath, String outputDir, String separator) throws IOException, InvalidFormatException {
        File excelFile = new File(excelFilePath);
        String csvName = excelFile.getName().replaceAll("\\.xlsx$", ".csv").replaceAll("\\.xls$", ".csv");
        DataFormatter formatter = new DataFormatter();
        try (Workbook workbook = WorkbookFactory.create(excelFile);
                PrintWriter writer = new PrintWriter(new File(outputDir, csvName), StandardCharsets.UTF_8)) {
            Sheet sheet = workbook.getSheetAt(0);
            for (Row row : sheet) {
                StringBuilder line = new StringBuilder();
                for (int i = 0; i < row.getLastCellNum(); i++) {
                    if (i > 0) {
                        line.append(separator);
                    }
                    Cell cell = row.getCell(i);
                    if (cell != null) {
                        line.append(formatter.formatCellValue(cell));
                    }
                }
                writer.println(line);
            }
        }
    }
}
