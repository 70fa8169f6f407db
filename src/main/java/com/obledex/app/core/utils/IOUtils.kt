/*
 * Static helpers for file-system and stream work: recursive directory emptying and listing,
 * checked create and delete, zip extraction, and reading, writing and copying strings and streams.
 * Both unzip variants walk the entries in archive order. Each entry name goes through
 * resolveZipEntry to keep output inside the destination, and parent directories are created before
 * a file is written. The first variant copies the bytes itself, while the second hands the entry
 * stream to a caller-supplied converter.
 */
package com.obledex.app.core.utils

import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.PrintWriter
import java.nio.charset.Charset
import java.util.zip.ZipInputStream

object IOUtils {
  
  private val LOGGER = IOUtils::class.java.EloLogger()
  
  /**
   * Deletes depth first, because File.delete cannot remove a non-empty directory, so each
   * subdirectory is emptied before its own delete. dir itself is kept, and failed deletes are
   * ignored. listFiles gives null when dir is not a readable directory, which makes the call a
   * no-op.
   */
  fun emptyDirectory(dir: File) {
    val files = dir.listFiles()
    if (files != null) {
      for (fileOrDir in files) {
        if (fileOrDir.isFile) {
          fileOrDir.delete()
        } else if (fileOrDir.isDirectory) {
          emptyDirectory(fileOrDir)
          fileOrDir.delete()
        }
      }
    }
  }
  
  /**
   * Returns true when listFiles gives null or no entries. Otherwise it returns true only if no
   * entry is a regular file or directory.
   */
  fun isEmptyDirectory(dir: File): Boolean {
    val files = dir.listFiles()
    if (files == null || files.isEmpty()) {
      return true
    } else {
      for (file in files) {
        if (file.isFile || file.isDirectory)
          return false
      }
    }
    return true
  }
  
  /**
   * Only IOException is caught and logged; any other exception propagates to the caller.
   */
  fun closeQuietly(closeable: Closeable) {
    try {
      closeable.close()
    } catch (e: IOException) {
      LOGGER.error("unable to close closeable", e)
    }
  }
  
  /**
   * File.mkdirs also returns false when the directory already exists, so success is judged by
   * exists() afterwards, and an existing path passes.
   */
  @Throws(IOException::class)
  fun mkdirs(file: File) {
    file.mkdirs()
    if (file.exists().not())
      throw IOException("unable to create directory for $file")
  }
  
  /**
   * Success means the path is gone afterwards, so a missing file passes, while a non-empty
   * directory survives and throws.
   */
  @Throws(IOException::class)
  fun delete(file: File) {
    file.delete()
    if (file.exists())
      throw IOException("unable to delete file/dir $file")
  }
  
  /**
   * Each directory is logged on entry, including nested ones through the recursive call, before
   * the files it contains.
   */
  fun listContents(dir: File, logger: Logger) {
    logger.info("dir: ${dir.absolutePath}")
    val files = dir.listFiles()
    if (files != null) {
      for (fileOrDir in files) {
        if (fileOrDir.isFile) {
          logger.info("file: ${fileOrDir.absolutePath}")
        } else if (fileOrDir.isDirectory) {
          listContents(fileOrDir, logger)
        }
      }
    }
  }
  
  /**
   * The use block closes the ZipInputStream, and with it inputStream, when extraction ends or
   * throws.
   */
  fun unzip(inputStream: InputStream, dstDir: File, logger: Logger? = null) {
    ZipInputStream(inputStream).use { zis ->
      val buffer = ByteArray(1024)
      var zipEntry = zis.nextEntry
      
      while (zipEntry != null) {
        // An entry such as "../x" throws here, which aborts the remaining entries.
        val newFile = resolveZipEntry(dstDir, zipEntry.name)
        logger?.debug("unzipping ${zipEntry.name} to ${newFile.absolutePath}")
        
        if (zipEntry.isDirectory) {
          if (newFile.exists().not()) {
            mkdirs(newFile)
          }
        } else {
          val parent = newFile.parentFile
          parent?.let { mkdirs(it) }
          
          newFile.outputStream().use { fos ->
            var len = zis.read(buffer)
            while (len != -1) {
              fos.write(buffer, 0, len)
              len = zis.read(buffer)
            }
            fos.flush()
          }
  
          // Skips any unread data of the entry before nextEntry moves on.
          zis.closeEntry()
        }
        
        zipEntry = zis.nextEntry
      }
    }
  }
  
  @Throws(IOException::class)
  fun unzip(inputStream: InputStream, dstDir: File, logger: Logger?, convert: (File, InputStream, OutputStream) -> Unit) {
    ZipInputStream(inputStream).use { zis ->
      var zipEntry = zis.nextEntry
      
      while (zipEntry != null) {
        val newFile = resolveZipEntry(dstDir, zipEntry.name)
        logger?.debug("unzipping ${zipEntry.name} to ${newFile.absolutePath}")
        
        if (zipEntry.isDirectory) {
          if (newFile.exists().not()) {
            mkdirs(newFile)
          }
        } else {
          val parent = newFile.parentFile
          parent?.let { mkdirs(it) }
          
          newFile.outputStream().use { fos ->
            convert.invoke(newFile, zis, fos)
            
            fos.flush()
          }
          
          zis.closeEntry()
        }
        
        zipEntry = zis.nextEntry
      }
    }
  }
  
  @Throws(IOException::class)
  private fun resolveZipEntry(dstDir: File, entryName: String): File {
    // Example: for dstDir /out and entry "../etc/p", the canonical target is /etc/p, which is
    // rejected. Path.startsWith compares whole components, so /outer/x does not match /out.
    val base = File(dstDir, "").canonicalFile.toPath()
    val target = File(dstDir, entryName)
    if (!target.canonicalFile.toPath().startsWith(base)) {
      throw IOException("zip entry is outside of the target directory: $entryName")
    }
    return target
  }
  
  @Throws(FileNotFoundException::class)
  fun writeStringToFile(data: String, file: File) {
    // PrintWriter(File) creates or truncates the file and encodes with the platform default
    // charset.
    PrintWriter(file).use { writer -> writer.append(data) }
  }
  
  @Throws(IOException::class)
  fun writeStringToOutputStream(data: String, outputStream: OutputStream) {
    outputStream.write(data.toByteArray(Charsets.UTF_8))
  }
  
  /**
   * The buffer is sized from file.length(), and the result is accepted only when a single read
   * fills it; otherwise a message-less IOException is thrown.
   */
  fun readFileToString(file: File, charset: Charset): String {
    FileInputStream(file).use { fis ->
      val data = ByteArray(file.length().toInt())
      val read = fis.read(data)
      if (read.toLong() == file.length()) {
        return String(data, charset)
      } else {
        throw IOException()
      }
    }
  }
  
  @Throws(IOException::class)
  fun readInputStreamToString(inputStream: InputStream, charset: Charset): String {
    // Closing the BufferedInputStream also closes the caller's inputStream.
    return BufferedInputStream(inputStream).use { bis ->
      ByteArrayOutputStream().use { baos ->
        val bytes = ByteArray(4096)
        var readCount = bis.read(bytes, 0, bytes.size)
        while (readCount != -1) {
          baos.write(bytes, 0, readCount)
          readCount = bis.read(bytes, 0, bytes.size)
        }
        // Decoding all bytes at once keeps multi-byte characters intact even when they span two
        // 4096-byte chunks.
        baos.toString(charset.name())
      }
    }
  }
  
  /**
   * Neither stream is flushed or closed here.
   */
  fun copy(inputStream: InputStream, outputStream: OutputStream) {
    copy(inputStream, outputStream, ByteArray(4096))
  }
  
  /**
   * The buffer's size sets the chunk length of each read.
   */
  fun copy(inputStream: InputStream, outputStream: OutputStream, buffer: ByteArray) {
    val bufferSize = buffer.size
    var readLength = inputStream.read(buffer, 0, bufferSize)
    while (readLength != -1) {
      outputStream.write(buffer, 0, readLength)
      readLength = inputStream.read(buffer, 0, bufferSize)
    }
  }
  
}
