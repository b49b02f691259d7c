/*
 * Serves an HTTP API for a transformation language: POST validate compiles a script and answers
 * with an empty body or a JSON error, POST io reports the script's output media type and declared
 * inputs, and POST transform runs the script against uploaded inputs. Each POST takes a multipart
 * form in which the part with filename transform.wev holds the script and every other named part
 * is an input whose content type picks its reader. Errors go through one of three renderers, each
 * of which answers 400 with a JSON ErrorResponse. GET requests serve static files from the web
 * resource directory.
 */
package com.garletia.weave.server

import java.io.ByteArrayOutputStream

import com.garletia.weave.interpreted.module.WeaveModule
import com.garletia.weave.module.{DataFormatManager => ModuleManager}
import com.garletia.weave.module.reader.{Reader, SourceProvider}
import com.garletia.weave.parser.SyntaxErrorException
import com.garletia.weave.parser.ast.header.directives.{InputDirective, OutputDirective}
import com.garletia.weave.parser.exception.LocatableException
import com.garletia.weave.parser.location.{InputLocation, WeaveLocation}
import com.garletia.weave.runtime.{CompilationResult, ExecutableWeaveHelper, WeaveCompiler}
import org.parboiled2.ErrorFormatter
import spray.http.MediaTypes._
import spray.http.StatusCodes._
import spray.http._
import spray.httpx.SprayJsonSupport._
import spray.json._
import spray.routing.HttpService

import scala.collection.mutable

/**
 * Mixing in CorsSupport lets cors wrap the POST routes, while the GET routes stay outside it.
 */
trait Service extends HttpService with CorsSupport {

  val mainRoute =
    cors {
      post {
        path("validate") {
          import com.garletia.weave.server.ServiceJsonProtocol._
          entity(as[MultipartFormData]) {
            formData =>
              try {
                val parser = WeaveCompiler.compile(transformSource(formData))
                // The result is discarded: reaching complete means nothing was thrown, and the
                // client gets an empty 200 body.
                parser.getResult
                complete("")
              }
              catch {
                // Cases match in order, so the Throwable case must stay last or it would take over
                // the other two.
                case synError: SyntaxErrorException =>
                  renderSyntaxErrorException(synError)
                case ex: LocatableException =>
                  renderLocatableException(ex)
                case ex: Throwable =>
                  renderGenericException(ex)
              }
          }
        } ~
          path("io") {
            import com.garletia.weave.server.ServiceJsonProtocol._
            entity(as[MultipartFormData]) {
              formData =>
                try {
                  val source: String = transformSource(formData)
                  val parser = WeaveCompiler.compile(source)
                  val result: CompilationResult = parser.getResult
                  var header = result.astNode.header
                  // Only the first output directive counts, and a script without one yields None.
                  var outputContentType: Option[String] = header.directives.collectFirst { case out: OutputDirective => out }.map(_.mime.mime)
                  // Every input directive becomes an Input of its variable name and mime, in
                  // declaration order.
                  var inputContentTypes: List[Input] = header.directives.collect { case in: InputDirective => in }.map(i => Input(i.variable.name, i.mime.mime)).toList
                  complete(IO(outputContentType, inputContentTypes))
                }
                catch {
                  case synError: SyntaxErrorException =>
                    renderSyntaxErrorException(synError)
                  case ex: LocatableException =>
                    renderLocatableException(ex)
                  case ex: Throwable =>
                    renderGenericException(ex)
                }
            }
          } ~
          path("transform") {
            entity(as[MultipartFormData]) {
              formData =>
                try {
                  val compilationResult: CompilationResult = WeaveCompiler.compile(transformSource(formData)).getResult
                  val engine = compilationResult.executable
                  // The returned pair holds the written output and then the charset, which is used
                  // both for the response Content-Type and for decoding a byte buffer.
                  val result = engine.write(ExecutableWeaveHelper.buildWriter(engine, null, Some(new WeaveModule)), readers(formData))
                  val outputContentType =
                    // A script with no output directive is answered as application/dw.
                    compilationResult.astNode.header.directives.collectFirst { case out: OutputDirective => out }.map(_.mime.mime).getOrElse("application/dw")
                  implicit val contentType = new ContentType(MediaType.custom(outputContentType), HttpCharset.custom(result._2.toString))
                  complete {
                    result._1 match {
                      // Byte buffers are decoded with the writer's charset, and any other output
                      // falls back to toString.
                      case str: ByteArrayOutputStream =>
                        HttpEntity(contentType, str.toString(result._2.toString))
                      case any => HttpEntity(contentType, any.toString)
                    }
                  }
                }
                catch {
                  // Only Exceptions are caught here, and their stack trace is printed before the
                  // generic 400 reply.
                  case ex: LocatableException =>
                    renderLocatableException(ex)
                  case ex: Exception =>
                    ex.printStackTrace()
                    renderGenericException(ex)
                }
            }
          }
      }
    } ~
      get {
        // The empty path serves index.html, and any other GET path maps to a file under web.
        path("") {
          getFromResource("web/index.html")
        } ~
          getFromResourceDirectory("web")
      }

  def renderGenericException(ex: Throwable) = {
    respondWithMediaType(`application/json`) {
      respondWithStatus(BadRequest) {
        import com.garletia.weave.server.ServiceJsonProtocol._
        complete {
          ErrorResponse(ex.getMessage)
        }
      }
    }
  }

  /**
   * Picks the JSON shape from where the error occurred, so the client either gets a source range
   * to mark or only a text message.
   */
  def renderLocatableException(ex: LocatableException) = {
    respondWithMediaType(`application/json`) {
      respondWithStatus(BadRequest) {
        import com.garletia.weave.server.ServiceJsonProtocol._
        complete {
          ex.location() match {
            case location: WeaveLocation =>
              // Start line, start column and end line are shifted to zero-based, and the end
              // column is passed as is, so a range from 3:5 to 3:9 becomes 2, 4, 2, 9.
              ErrorResponse(ex.getMessage, location.startPosition().line() - 1, location.startPosition().column() - 1, location.endPosition().line() - 1, location.endPosition().column())
            case location: InputLocation =>
              // An input location has no script range, so the message names the input and adds the
              // formatted error line.
              ErrorResponse(s"Error at input : ${location.name()}\n${ex.getMessage} at \n${ex.formatErrorLine()}")
            case _ =>
              ErrorResponse(s"${ex.getMessage} at \n${ex.formatErrorLine()}")
          }
        }
      }
    }
  }

  /**
   * Answers the same three response shapes as renderLocatableException.
   */
  def renderSyntaxErrorException(ex: SyntaxErrorException) = {
    val formatter = new ErrorFormatter(showLine = false, showPosition = false)
    val expected = ex.error.traces.map(formatter.formatAsExpected)
    respondWithMediaType(`application/json`) {
      respondWithStatus(BadRequest) {
        import com.garletia.weave.server.ServiceJsonProtocol._
        complete {
          ex.location() match {
            case location: WeaveLocation =>
              ErrorResponse(ex.getMessage(), location.startPosition().line() - 1, location.startPosition().column() - 1, location.endPosition().line() - 1, location.endPosition().column())
            case location: InputLocation =>
              ErrorResponse(s"Error at input : ${location.name()}\n${ex.getMessage} at \n${ex.formatErrorLine()}")
            case _ =>
              ErrorResponse(s"${ex.getMessage} at \n${ex.formatErrorLine()}")

          }
        }
      }
    }
  }

  /**
   * Builds the map from input name to Reader out of every part except the script.
   */
  def readers(formData: MultipartFormData): Map[String, Reader] = {
    val readers = new mutable.HashMap[String, Reader]
    val filteredParts = formData.fields.filterNot {
      part =>
        part.filename match {
          case Some(filename) =>
            filename == "transform.wev"
          case _ => false
        }
    }

    filteredParts.foreach {
      part =>
        part.name match {
          // Parts without a name or with an empty entity are skipped, and a repeated name replaces
          // the earlier reader.
          case Some(name) =>
            part.entity.toOption match {
              case Some(HttpEntity.NonEmpty(contentType, data)) =>
                // An unsupported content type throws IllegalArgumentException, which the transform
                // route answers as a generic 400.
                val module = ModuleManager.byContentType(contentType.toString())
                val str = data.asString
                readers.put(name, module.getOrElse(throw new IllegalArgumentException(s"Unsupported content type `${contentType}` for input `${name}`")).reader(SourceProvider(str)))
              case None =>
            }
          case None =>
        }
    }
    readers.toMap
  }

  /**
   * Takes the first part whose filename is transform.wev: if there is none, indexing with 0
   * throws, and an empty entity gives null.
   */
  def transformSource(formData: MultipartFormData): String = {
    (formData.fields.filter {
      part =>
        part.filename match {
          case Some(filename) =>
            filename == "transform.wev"
          case _ => false
        }
    })(0).entity.toOption match {
      case Some(HttpEntity.NonEmpty(_, data)) =>
        data.asString
      case _ => null
    }
  }
}
