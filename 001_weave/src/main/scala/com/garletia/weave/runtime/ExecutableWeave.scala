package com.garletia.weave.runtime

import com.garletia.weave.exception.UnknownContentTypeException
import com.garletia.weave.parser.ast.header.directives.InputDirective
import com.garletia.weave.module.{DataFormat, DataFormatManager}
import com.garletia.weave.model.values.Value
import com.garletia.weave.model.{DefaultEvaluationContext, EvaluationContext}
import com.garletia.weave.module.reader.Reader
import com.garletia.weave.module.writer.Writer
import com.garletia.weave.parser.ast.AstNodeHelper
import com.garletia.weave.parser.ast.structure.DocumentNode

import java.nio.charset.Charset

trait ExecutableWeave {

  /**
   * Recomputed on every call. Throws on the first input whose content type is unknown, pointing at
   * that directive's mime. With duplicate variable names, toMap keeps the last.
   */
  def declaredInputs(): Map[String, DataFormat] = astDocument().header.directives
    .collect {
      case id: InputDirective =>
        (id.variable.name, DataFormatManager.byContentType(id.mime.mime).getOrElse(throw new UnknownContentTypeException(id.mime.location, id.mime.mime)))
    }.toMap

  /**
   * Computed once on first access, so astDocument() must already be usable then.
   */
  lazy val outputMimeType: Option[String] = AstNodeHelper.getOutputMimeType(astDocument())

  def declaredOutput(): Option[DataFormat] = outputMimeType.map { mimeType: String =>
    // The .get assumes any output mime type came from an output directive, so the error can point
    // at it.
    DataFormatManager.byContentType(mimeType).getOrElse(throw new UnknownContentTypeException(AstNodeHelper.getOutputDirective(astDocument()).get.location, mimeType))
  }

  def astDocument(): DocumentNode

  def execute(readers: Map[String, Reader] = Map(), values: Map[String, Value[_]] = Map(), ctx: EvaluationContext = new DefaultEvaluationContext()): Value[_]

  /**
    * Execute and writes the result
    *
    * @param writer  Writer used to encode the result. If the script already
    *                declares it output encoding with %output directive, this parameter is not necessary.
    *                This Writer will override the existing one from the %output directive
    * @param readers additional readers for the input variables
    * @param values  values for the input variables
    * @param ctx     context
    * @return the Writer output and its encoding.
    */
  def write(writer: Writer = createImplicitWriter(),
            readers: Map[String, Reader] = Map(),
            values: Map[String, Value[_]] = Map(),
            ctx: EvaluationContext = new DefaultEvaluationContext()): (Any, Charset)
  /**
   * Default for write's writer, evaluated only when the caller omits one. Fails when the script
   * has no usable %output.
   */
  def createImplicitWriter(): Writer = {
    declaredOutput().map(dataFormat => dataFormat.writer(None)).getOrElse(throw new RuntimeException("Unable to find an output directive %output."))
  }
}
