/*
 * Loads XML into dom4j Documents from a stream, a File or a path, and writes a Document back to a
 * file as pretty-printed XML. The File and path loaders log failures and return null instead of
 * throwing. The path loader opens the file and passes the stream to the stream loader, so it uses
 * that loader's parser settings. The writer removes any existing target file before writing a new
 * one.
 */
package com.huawei.support.icscbb.util.xml.dom;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class XmlDom4jUtils {
  private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(XmlDom4jUtils.class);

  private XmlDom4jUtils() {

  }
  

  /**
   * The caller owns the stream and must close it. Exceptions propagate, unlike in the other two
   * loaders.
   */
  public static Document getDocument(InputStream inputStream) throws SAXException, DocumentException {
    SAXReader saxReader = new SAXReader();
    // Entity lookups go through the shared resolver. External DTDs and entities are switched off,
    // DOCTYPE declarations are rejected, and secure processing is enabled before parsing.
    saxReader.setEntityResolver(EntityResolverUtils.getNoEntityResolver());
    saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
    saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    saxReader.setFeature("http://xml.org/sax/features/validation", true);
    saxReader.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
    BufferedInputStream bis = new BufferedInputStream(inputStream);
    return saxReader.read(bis);
  }

  /**
   * Opens and closes its own streams with try-with-resources. It sets fewer parser features than
   * the stream overload, and any read, IO or SAX failure is logged with the file name and turned
   * into a null result.
   */
  public static Document getDocument(File xmlFile) {
    Document document = null;
    SAXReader saxReader = new SAXReader();
    try (
        FileInputStream fis = new FileInputStream(xmlFile);
        BufferedInputStream bis = new BufferedInputStream(fis);){
      saxReader.setEntityResolver(EntityResolverUtils.getNoEntityResolver());
      saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      saxReader.setFeature("http://xml.org/sax/features/validation", true);

      document = saxReader.read(bis);
    } catch (DocumentException ex) {
        CodeCCUtils.INSTANCE.errorLog(LOGGER, "DocumentException. filename: {0}", ex, xmlFile.getName());
    } catch (IOException e) {
        CodeCCUtils.INSTANCE.errorLog(LOGGER, "GetDocument error. filename: {0}", e, xmlFile.getName());
    } catch (SAXException e) {
        CodeCCUtils.INSTANCE.errorLog(LOGGER, "SAXException. filename: {0}", e, xmlFile.getName());
    }
    return document;
  }

  /**
   * A file that cannot be opened is logged without its exception, and parse failures are logged
   * with it. In both cases the method returns null.
   */
  public static Document getDocument(String filePath) {
    Document document = null;
    File file = FileUtils.getFile(filePath);
    try (FileInputStream fis = FileUtils.openInputStream(file);){
      document = getDocument(fis);
    } catch (IOException e) {
      CodeCCUtils.INSTANCE.errorLog(LOGGER, "GetDocument error. filename: {0}", file.getName());
    } catch (SAXException | DocumentException e) {
        CodeCCUtils.INSTANCE.errorLog(LOGGER, "GetDocument error. filename:{0}", e, file.getName());
    }
    return document;
  }

  /**
   * Does nothing when the document or name is null. Otherwise it writes through a pretty-print
   * format whose encoding is taken from the document's XML declaration.
   */
  public static void writeXml(Document document, String xmlName) {
    if (document == null || xmlName == null) {
      return;
    }

    OutputFormat format = OutputFormat.createPrettyPrint();
    format.setEncoding(document.getXMLEncoding());
    // Keeps the line break after the XML declaration out of the output.
    format.setNewLineAfterDeclaration(false);
    File xmlFile = FileUtils.getFile(xmlName);
    XMLWriter writer = null;
    try {
      if (xmlFile.exists()) {
      // If the delete fails, the following stream still opens the same file, so the write goes
      // ahead either way.
      boolean isDelete = xmlFile.delete();
        if (!isDelete) {
          CodeCCUtils.INSTANCE.infoLog(LOGGER, "Delete file fail. filename:{0}", xmlFile.getName());
        }
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "Delete xmlFile. filename:{0}", xmlFile.getName());
      }
      writer = new XMLWriter(FileUtils.openOutputStream(xmlFile), format);
      writer.write(document);
    } catch (IOException e) {
        CodeCCUtils.INSTANCE.errorLog(LOGGER, "WriteXml occur error. filename:{0}", e, xmlFile.getName());
    } finally {
      // The writer is closed in finally so that the output stream is released even when write
      // throws. A failed close is logged without its exception.
      if (writer != null) {
        try {
          writer.close();
        } catch (IOException closeException) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "XmlWriter close fail.filename:{0}", xmlFile.getName());
        }
      }
    }

  }

}
