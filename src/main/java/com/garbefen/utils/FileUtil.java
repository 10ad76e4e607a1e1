/*
 * Converts Spring resources and slash-style path strings into local file-system paths.
 */
package com.garbefen.utils;

import com.garbefen.core.exception.WsException;

import java.io.File;
import java.io.IOException;

import org.springframework.core.io.Resource;

public class FileUtil {
  /**
   * 资源在文件系统中的路径
   */
  public static String ToFilePath(Resource resource) {
    try {
      // Spring's getFile throws when the resource does not resolve to a file, such as one inside a
      // jar, and that failure becomes a WsException.
      return resource.getFile().getPath();
    }
    catch (IOException e) {
      throw new WsException("资源[" + resource + "]不在文件系统中", e);
    }
  }

  /**
   * 把路径中的分隔符换成本系统的分隔符
   */
  public static String ToFilePath(String path) {
    // Both slash kinds map to the local separator, so a/b\c becomes a\b\c on Windows.
    return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
  }
}
