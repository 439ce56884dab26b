/*
 * Accepts names ending in ".jpg", case-sensitive, that contain an underscore: "a_b.jpg" passes,
 * "ab.jpg" and "a_b.JPG" do not.
 */
package app.popup;

import java.io.File;
import java.io.FilenameFilter;

public class ImageFileFilter implements FilenameFilter {  
  public ImageFileFilter(com.velvoria.beautiful_art.main_overview.OfflineScanTask offlineScanTask) {}
  
  public boolean accept(File dir, String name) { return (name.endsWith(".jpg")) && (name.contains("_")); }
}
