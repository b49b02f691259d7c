/*
 * Starts the server on a free port before all tests and stops its actor system afterwards. Each
 * test posts a multipart form holding a script and its inputs, then checks the status, content
 * type and body. The post helper retries refused connections, because Boot.start sends the bind
 * message and returns without waiting for it.
 */
package com.garletia.weave.server

import java.net.{HttpURLConnection, ServerSocket, URL}

import akka.actor.ActorSystem
import org.scalatest.BeforeAndAfterAll
import org.scalatest.freespec.AnyFreeSpec
import org.scalatest.matchers.should.Matchers

import scala.concurrent.Await
import scala.concurrent.duration._
import scala.io.Source

class ServiceTest extends AnyFreeSpec with Matchers with BeforeAndAfterAll {

  /**
   * Finds a free port by binding port 0 and closing the socket at once.
   */
  private val port = {
    val socket = new ServerSocket(0)
    try socket.getLocalPort finally socket.close()
  }
  private var system: ActorSystem = _

  override def beforeAll(): Unit = {
    system = Boot.start(port)
  }

  override def afterAll(): Unit = {
    // Waits at most 10 seconds for the actor system to shut down.
    Await.ready(system.terminate(), 10.seconds)
  }

  private def post(path: String, parts: (String, String, String, String)*): (Int, String, String) = {
    val boundary = "----weaveTestBoundary"
    val body = parts.map {
      case (name, filename, contentType, content) =>
        // Each part carries its form name, file name and content type; the final boundary, ending
        // in two dashes, closes the body.
        s"--$boundary\r\nContent-Disposition: form-data; name=$name; filename=$filename\r\nContent-Type: $contentType\r\n\r\n$content\r\n"
    }.mkString + s"--$boundary--\r\n"
    // Connection attempts keep being retried for up to 10 seconds.
    val deadline = System.currentTimeMillis() + 10000
    var result: Option[(Int, String, String)] = None
    while (result.isEmpty) {
      try {
        val connection = new URL(s"http://localhost:$port/$path").openConnection().asInstanceOf[HttpURLConnection]
        connection.setConnectTimeout(2000)
        connection.setReadTimeout(10000)
        connection.setRequestMethod("POST")
        connection.setDoOutput(true)
        connection.setRequestProperty("Content-Type", s"multipart/form-data; boundary=$boundary")
        connection.getOutputStream.write(body.getBytes("UTF-8"))
        val status = connection.getResponseCode
        // For a status of 400 or above, getInputStream throws, so the body is read from the error
        // stream.
        val stream = if (status < 400) connection.getInputStream else connection.getErrorStream
        result = Some((status, connection.getContentType, Source.fromInputStream(stream, "UTF-8").mkString))
      } catch {
        // Only refused connections before the deadline are retried, every 200 ms; after the
        // deadline, or on any other error, the exception propagates and fails the test.
        case _: java.net.ConnectException if System.currentTimeMillis() < deadline => Thread.sleep(200)
      }
    }
    result.get
  }

  "transform runs the posted script on the named input" in {
    val script = "%dw 1.0\n%input payload application/json\n%output application/xml\n---\norder: { item: upper payload.item }\n"
    val (status, contentType, body) = post("transform", ("transform", "transform.wev", "text/plain", script), ("payload", "in.json", "application/json", "{\"item\": \"apple\"}"))
    status shouldBe 200
    contentType should startWith("application/xml")
    body should include("APPLE")
  }

  "a broken script answers 400 with an ErrorResponse" in {
    // The script body stops inside an object, so validation fails.
    val (status, contentType, body) = post("validate", ("transform", "transform.wev", "text/plain", "%dw 1.0\n%output application/json\n---\n{ a: \n"))
    status shouldBe 400
    contentType should startWith("application/json")
    body should include("\"type\": \"error\"")
  }

  "an error while the script runs answers with the row and column where the failing expression starts" in {
    val script = "%dw 1.0\n%input payload application/json\n%output application/json\n---\n{\n  a: payload.orders[0].item + 1\n}\n"
    val (status, _, body) = post("transform", ("transform", "transform.wev", "text/plain", script), ("payload", "in.json", "application/json", "{\"orders\": [{\"item\": \"apple\"}]}"))
    status shouldBe 400
    // Row and column count from zero: the failing expression begins on the script's sixth line at
    // its sixth character.
    body should include("\"row\": 5")
    body should include("\"column\": 5")
  }
}
