/*
 * Temp-file helpers: createTempFile and createBufferFile name a file in the JVM temp directory
 * with a random number, without creating it, and deleteAsync hands deletion to a shared pool of
 * ten threads so the caller does not wait.
 */
package com.garletia.weave.reader

import java.io.File
import java.security.SecureRandom
import java.util.concurrent.{ExecutorService, Executors}

object FileHelper {

  val tmpdir = new File(System.getProperty("java.io.tmpdir"))

  val random = new SecureRandom()

  val scheduler: ExecutorService = Executors.newFixedThreadPool(10)

  def createTempFile(prefix: String, suffix: String): File = {
    var n: Long = random.nextLong() match {
      // Math.abs(Long.MinValue) is still negative, so that one value maps to 0 to keep the name
      // free of a minus sign.
      case Long.MinValue =>
        0
      case v =>
        Math.abs(v)
    }
    if (!tmpdir.exists()) {
      throw new RuntimeException(s"The specified temporary ${tmpdir.getAbsolutePath} directory does not exits. Please create the directory or provide a different one.")
    }
    new File(tmpdir, prefix + n + suffix)
  }

  def deleteAsync(tmp: File): Unit = {
    scheduler.submit(new Runnable() {
      override def run(): Unit = {
        tmp.delete()
      }
    })
  }

  def createBufferFile(name: String) = {
    createTempFile(s"dw-buffer-$name-", ".tmp")
  }

}
