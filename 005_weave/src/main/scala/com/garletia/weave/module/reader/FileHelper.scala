/*
 * Helpers for temporary files. createTempFile builds a random name inside java.io.tmpdir but does
 * not create the file. deleteAsync hands deletion to a shared pool of ten threads, and
 * deleteDirectory removes a whole tree while Try swallows any failure.
 */
package com.garletia.weave.module.reader

import java.io.File
import java.security.SecureRandom
import java.util.concurrent.{ExecutorService, Executors}

import scala.reflect.io.Path
import scala.util.Try

object FileHelper {

  val tmpdir = new File(System.getProperty("java.io.tmpdir"))
  val random = new SecureRandom()
  val scheduler: ExecutorService = Executors.newFixedThreadPool(10)

  def createTempFile(prefix: String, suffix: String): File = {
    // Math.abs of Long.MIN_VALUE is still negative, so that one value is mapped to 0 to keep a
    // minus sign out of the name.
    var n = random.nextLong()
    if (n == java.lang.Long.MIN_VALUE) {
      n = 0      // corner case
    } else {
      n = Math.abs(n)
    }
    if(tmpdir.exists())
      new File(tmpdir, prefix+n+suffix)
    else throw new RuntimeException(s"The specified temporary ${tmpdir.getAbsolutePath} directory does not exits. Please create the directory or provide a different one.")
  }

  def deleteAsync(tmp: File): Unit = {
    scheduler.submit(new Runnable {
      override def run(): Unit = tmp.delete()
    })
  }

  def deleteDirectory(folder : File) : Unit = {
    val path: Path = Path(folder)
    Try(path.deleteRecursively())
  }

  /**
   * Returns the name up to its last dot. For a name with no dot, lastIndexOf gives -1 and
   * substring(0, -1) throws.
   */
  def baseName(x: File) = x.getName.substring(0, x.getName.lastIndexOf("."))

  /**
   * The name's last dot and what follows it, such as ".md"; empty when the name has no dot.
   */
  def getExtension(x: File): String = {
    val dot = x.getName.lastIndexOf(".")
    if (dot < 0) "" else x.getName.substring(dot)
  }

  /**
   * For example, name "x" gives dw-buffer-x- followed by a random number and .tmp, placed in the
   * temp directory.
   */
  def createBufferFile(name: String) = createTempFile(s"dw-buffer-${name}-", ".tmp")

}
