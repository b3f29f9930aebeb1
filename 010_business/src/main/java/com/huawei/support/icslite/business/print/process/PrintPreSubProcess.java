/*
 * Runs as its own process on the merged print page. If the page has no print script block, it
 * appends one that opens the print dialog when the page loads, changes page-break br tags to p
 * tags, and saves the file.
 */
package com.huawei.support.icslite.business.print.process;

import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.print.constant.PrintPageConstants;

/**
 * 打印预处理子进程，向打印页面追加打印脚本
 */
public class PrintPreSubProcess {
    /**
     * 打印预处理入口
     *
     * @param args args
     */
    public static void main(String[] args) {
        String printContent = IcsFileUtils.readFileContent(PrintPageConstants.PRINT_PAGE_PATH, "");
        // Because of the id check, repeated runs append the script only once.
        if (StringUtils.indexOf(printContent, "id='printScript'") == -1) {
            printContent = printContent + "<div id='printScript'>"
                + "<script>window.onload = function(){window.print();}</script></div>";
            // The page is written only when the script is added, so an already prepared page keeps
            // its br tags unchanged.
            IcsFileUtils.writeFileContent(PrintPageConstants.PRINT_PAGE_PATH,
                StringUtils.replace(printContent, "<br style=\"page-break-before:always", "<p " +
                    "style=\"page-break-before:always"));
        }
    }
}
