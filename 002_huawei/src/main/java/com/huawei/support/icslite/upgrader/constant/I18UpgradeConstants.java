/*
 * Keys for looking up the upgrade window's texts in the message bundle, such as titles, the button
 * label and failure notices with a link, plus one long text constant.
 */
package com.huawei.support.icslite.upgrader.constant;

public interface I18UpgradeConstants {
  String UPGRADE_GUI_CONFIRM_BUTTON = "upgrade.gui.confirm.button";
  String UPGRADE_GUI_ROLLBACK_FAILED = "upgrade.gui.rollback.failed";
  String UPGRADE_GUI_UPGRADE_FAILED = "upgrade.gui.upgrade.failed";
  String UPGRADE_GUI_UPGRADE_PERMISSION_FAILED = "upgrade.gui.upgrade.permission.failed";
  /**
   * The permission failure notice is kept as separate keys, a text, a link label, a link target
   * and an end text, so each part can be fetched on its own.
   */
  String UPGRADE_GUI_UPGRADE_PERMISSION_FAILED_LINK = "upgrade.gui.fail.link";
  String UPGRADE_GUI_UPGRADE_PERMISSION_FAILED_LINK_URL = "upgrade.gui.fail.link.url";
  String UPGRADE_GUI_UPGRADE_PERMISSION_FAILED_END = "upgrade.gui.upgrade.permission.failed.end";
  String PROGRESSBAR_GUI_TITLE = "upgrade.progressbar.gui.title";
  String PROGRESSBAR_GUI_CONTENT = "upgrade.progressbar.gui.content";
  /**
   * Unlike the keys above, this value is not in the dotted key form; its literal pieces are joined
   * at compile time into one constant.
   */
  String CERT_PEM_CONTENT_ONE = "MIIGQjCCA/agAwIBAgIDPDrbMEEGCSqGSIb3DQEBCjA0oA8wDQYJYIZIAWUDBAIBBQCh"
          + "HDAaBgkqhkiG9w0BAQgwDQYJYIZIAWUDBAIBBQCiAwIBIDB8MQswCQYDVQQGEwJDTjEcMBoG"
          + "A1UEChMTSHVhd2VpIFRlY2hub2xvZ2llczEnMCUGA1UECxMeSHVhd2VpIENlcnRpZmljYXRp"
          + "b24gQXV0aG9yaXR5MSYwJAYDVQQDEx1IdWF3ZWkgSW50ZWdyaXR5IFJvb3QgQ0EgLSBHMjAg"
          + "Fw0yMTAyMDcwOTM2NDZaGA8yMDUxMDUwNzA5MzY0NlowfDELMAkGA1UEBhMCQ04xHDAaBgNV"
          + "BAoTE0h1YXdlaSBUZWNobm9sb2dpZXMxJzAlBgNVBAsTHkh1YXdlaSBDZXJ0aWZpY2F0aW9u"
          + "IEF1dGhvcml0eTEmMCQGA1UEAxMdSHVhd2VpIEludGVncml0eSBSb290IENBIC0gRzIwggIi"
          + "MA0GCSqGSIb3DQEBAQUAA4ICDwAwggIKAoICAQDdiU8j/HUtpiSLjsmr1t1P/nBDTbxuun0O"
          + "VciaQ6Oc+E6y1YXCUmFn+p1WwKEJQetkKbCWlcZch8I2G/f86J/Z4m4ZwZJSV04B/uKQ";
}
