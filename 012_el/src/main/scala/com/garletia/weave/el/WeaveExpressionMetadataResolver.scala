/*
 * Infers Mule metadata types for scripts in two directions. getInputType only parses the script,
 * then inspects the document root. If the root refers to payload or attributes, or selects a
 * literal key from variables, it records the expected output type as that input's type on the
 * builder. getOutputType registers the event's payload, attributes and variables types as implicit
 * inputs and runs type checking. It then converts the inferred type of the root back to a Mule
 * type, taking the format from any output directive. Both paths pass each parser error and warning
 * to the callback with its location.
 */
package com.garletia.weave.el

import com.garletia.weave.MuleTypesConverter
import com.garletia.weave.grammar.{DynamicSelectorOpId, ValueSelectorOpId}
import com.garletia.weave.parser.ast.header.directives.OutputDirective
import com.garletia.weave.parser.ast.operators.BinaryOpNode
import com.garletia.weave.parser.ast.selectors.NullSafeNode
import com.garletia.weave.parser.ast.structure.{DocumentNode, NameNode, StringNode}
import com.garletia.weave.parser.ast.variables.{NameIdentifier, VariableReferenceNode}
import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.location.WeaveLocation
import com.garletia.weave.parser.phase.{ParsingResult, PhaseResult, TypeCheckingResult}
import com.garletia.weave.parser.{MappingParser, Message}
import com.garletia.weave.sdk.{ParsingContextFactory, WeaveResourceFactory}
import com.garletia.weave.ts.TypeNode
import org.mule.metadata.api.builder.BaseTypeBuilder
import org.mule.metadata.api.model.{MetadataFormat, MetadataType, ObjectType}
import org.mule.metadata.message.MuleEventMetadataTypeBuilder
import org.mule.metadata.message.el.ExpressionLanguageMetadataTypeResolver
import org.mule.metadata.message.el.ExpressionLanguageMetadataTypeResolver.MessageCallback

class WeaveExpressionMetadataResolver extends ExpressionLanguageMetadataTypeResolver {

  val PAYLOAD_VARIABLE_NAME = "payload"
  val ATTRIBUTES_VARIABLE_NAME = "attributes"
  val VARIABLES_VARIABLE_NAME = "variables"

  /**
   * When parsing gives no result, nothing is added to the builder; the errors have already gone to
   * the callback inside parse.
   */
  override def getInputType(script: String, output: MetadataType, builder: MuleEventMetadataTypeBuilder, callback: MessageCallback): Unit = {
    val parsingResult = parse(script, callback)
    if (parsingResult.hasResult) {
      val astNode: DocumentNode = parsingResult.getResult.astNode
      loadReference(astNode.root, output, builder)
    }
  }

  /**
   * Runs the parsing phase, not the type-check phase used by getOutputType, and returns the result
   * whether or not it carries errors.
   */
  def parse(script: String, callback: MessageCallback): PhaseResult[ParsingResult[DocumentNode]] = {
    val context = ParsingContextFactory.createMappingParsingContext()
    val parse: PhaseResult[ParsingResult[DocumentNode]] = MappingParser.parse(MappingParser.parsingPhase, WeaveResourceFactory.fromContent(script), NameIdentifier.anonymous)(context)
    parse.errorMessages.foreach { messageWithLocation: (WeaveLocation, Message) =>
      // The message text is followed directly by "at:", and the location string goes on the next
      // line.
      callback.error(s"${messageWithLocation._2}at:\n${messageWithLocation._1.locationString}")
    }
    parse.warningMessages.foreach { messageWithLocation: (WeaveLocation, Message) =>
      callback.warning(s"${messageWithLocation._2}at:\n${messageWithLocation._1.locationString}")
    }
    parse
  }

  /**
   * Example: for `variables.foo`, rhs is a NameNode whose key is StringNode("foo"), so
   * addVariable("foo", output) is called. For `payload`, output becomes the payload type. Anything
   * else, such as `payload.a`, records nothing.
   */
  def loadReference(astNode: AstNode, output: MetadataType, builder: MuleEventMetadataTypeBuilder): Unit = {
    astNode match {
      // The null-safe wrapper is unwrapped so that the same cases apply to the selector inside it.
      case NullSafeNode(selector) => loadReference(selector, output, builder)
      case bi@BinaryOpNode(_, _, _) if isVariableSelector(bi) => bi.rhs match {
        case StringNode(key, _) => builder.addVariable(key, output)
        case nameNode: NameNode => nameNode.keyName match {
          case StringNode(key, _) => builder.addVariable(key, output)
          case _ =>
        }
        case _ =>
      }
      // The uppercase vals act as stable identifiers and are matched by equality; renaming them to
      // lowercase would turn these cases into catch-all bindings.
      case variableReference: VariableReferenceNode => variableReference.variable.name match {
        case PAYLOAD_VARIABLE_NAME => builder.message().payload(output)
        case ATTRIBUTES_VARIABLE_NAME => builder.message().attributes(output)
        case _ =>
      }
      case _ =>
    }
  }

  /**
   * Guard for loadReference: true only for a value or dynamic selector whose left side is the
   * `variables` reference and whose right side is a string or name node.
   */
  def isVariableSelector(bi: BinaryOpNode): Boolean = {
    val isSelector = bi.opId.equals(ValueSelectorOpId) || bi.opId.equals(DynamicSelectorOpId)
    isSelector &&
      (bi.lhs match {
        case variableReference: VariableReferenceNode if variableReference.variable.name.equals(VARIABLES_VARIABLE_NAME) => true
        case _ => false
      }) && (bi.rhs match {
      case _: StringNode => true
      case _: NameNode => true
      case _ => false
    })
  }

  override def getOutputType(muleEventMetadataType: org.mule.metadata.message.MuleEventMetadataType, script: String, callback: MessageCallback): MetadataType = {
    val context = ParsingContextFactory.createMappingParsingContext()
    // Missing payload or attributes types become None, so they are still declared as implicit
    // inputs but without a type.
    val payload = Option(muleEventMetadataType.getMessageType.getPayloadType.orElse(null))
    val attributes = Option(muleEventMetadataType.getMessageType.getAttributesType.orElse(null))
    val variables: ObjectType = muleEventMetadataType.getVariables
    // Java is the output MIME type unless the script declares its own output directive.
    context.implicitOutputMimeType = Some("application/java")
    context.addImplicitInput(PAYLOAD_VARIABLE_NAME, payload.map(MuleTypesConverter.toWeaveType(_)))
    context.addImplicitInput(ATTRIBUTES_VARIABLE_NAME, attributes.map(MuleTypesConverter.toWeaveType(_)))
    context.addImplicitInput(VARIABLES_VARIABLE_NAME, Some(MuleTypesConverter.toWeaveType(variables)))
    val parse: PhaseResult[TypeCheckingResult[DocumentNode]] = MappingParser.parse(MappingParser.typeCheckPhase, WeaveResourceFactory.fromContent(script), NameIdentifier.anonymous)(context)
    parse.errorMessages.foreach { messageWithLocation: (WeaveLocation, Message) =>
      callback.error(s"${messageWithLocation._2}at:\n${messageWithLocation._1.locationString}")
    }
    parse.warningMessages.foreach { messageWithLocation: (WeaveLocation, Message) =>
      callback.warning(s"${messageWithLocation._2}at:\n${messageWithLocation._1.locationString}")
    }
    if (parse.hasResult) {
      val result: TypeCheckingResult[DocumentNode] = parse.getResult
      // The get throws if the root node has no entry in the data graph.
      val resultType = result.dataGraph.findNode(result.astNode).get.asInstanceOf[TypeNode].resultType
      val maybeMetadataFormat = result.astNode.header.directives.collectFirst {
        case outputDirective: OutputDirective => outputDirective
      } map { outputDirective =>
        // For "application/json" the split gives two parts, so the id is "json". A MIME string
        // without exactly one slash is used whole as the id.
        val parts = outputDirective.mime.mime.split("/")
        val id = if(parts.length == 2) {
            parts(1).toLowerCase
          } else {
            outputDirective.mime.mime
          }
          new MetadataFormat(id, id, outputDirective.mime.mime)
        }

      // With no output directive, the format is Java; if no type was inferred, the result is the
      // any type in that format.
      val format = maybeMetadataFormat.getOrElse(MetadataFormat.JAVA)
      resultType.map { wType =>
        MuleTypesConverter.toMuleType(wType, format)
      }.getOrElse(BaseTypeBuilder.create(format).anyType().build())
    } else {
      // If type checking produced no result, the nothing type in Java format is returned.
      BaseTypeBuilder.create(MetadataFormat.JAVA).nothingType().build()
    }
  }
}
