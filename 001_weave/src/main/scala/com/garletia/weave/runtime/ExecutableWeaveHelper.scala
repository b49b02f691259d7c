package com.garletia.weave.runtime

import com.garletia.weave.module.{DataFormat, DataFormatManager}
import com.garletia.weave.module.reader.{Reader, SourceProvider}
import com.garletia.weave.module.writer.Writer
import com.garletia.weave.parser.location.UnknownLocation
import com.garletia.weave.runtime.exception.InvalidMimeTypeException

import scala.language.implicitConversions

object ExecutableWeaveHelper {

  /**
   * Only names present in inputs get readers. A passed input with no matching input directive
   * throws.
   */
  def buildReaders(executableWeave: ExecutableWeave, inputs: Map[String, AnyRef]): Map[String, Reader] = {
    val declaredInputs = executableWeave.declaredInputs()
    inputs.map {
      case (name, value) =>
        val inputModule = declaredInputs.getOrElse(name, throw new RuntimeException(s"No input directive found for $name"))
        (name, inputModule.reader(SourceProvider(value)))
    }
  }

  /**
   * Keys come from the map, not WeaveInput.name. Content type alone picks the format, so errors
   * have no source location.
   */
  def buildReaders(inputs: Map[String, WeaveInput]): Map[String, Reader] = {
    inputs.map {
      case (inputName, input) =>
        val contentType = input.contentType
        val inputDataFormat = DataFormatManager.byContentType(contentType).getOrElse(throw new InvalidMimeTypeException(s"Invalid content type ${contentType}", UnknownLocation))
        (inputName, inputDataFormat.reader(input.sourceProvider))
    }
  }

  def buildWriter(outputType: String): Writer = {
    val outputDataFormat = DataFormatManager.byContentType(outputType).getOrElse(throw new InvalidMimeTypeException(s"Invalid content type ${outputType}", UnknownLocation))
    outputDataFormat.writer(None)
  }

  /**
    * Build a Writer using the %output directive of the ExecutableWeave. If no output directive is found
    * the function will fail.
    * @param executableWeave executable weave
    * @param output output
    * @param dataFormat the format to write with when no %output names one
    * @return Writer
    */
  def buildWriter(executableWeave: ExecutableWeave, output: AnyRef = null, dataFormat: Option[DataFormat] = None): Writer = {
    // Fails when the script declares no output and no data format is given.
    val outputModule = executableWeave.declaredOutput().orElse(dataFormat).getOrElse(throw new RuntimeException("No output directive found."))
    // A null output becomes None.
    outputModule.writer(Option(output))
  }
}

case class WeaveInput(name: String, contentType: String, sourceProvider: SourceProvider) {
  def toTuple: (String, WeaveInput) = (name, this)
}

object WeaveInput {
  /**
   * Lets a WeaveInput stand where a (name, input) pair is expected, e.g. in Map(...), keyed by its
   * own name.
   */
  implicit def toTuple(input: WeaveInput): (String, WeaveInput) = input.toTuple

}
