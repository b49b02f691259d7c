/*
 * Produces a script's result for the Mule expression language. A MuleTypedValue, whether passed
 * directly or wrapped in a selection, is kept and returned as its original TypedValue. Any other
 * value is serialized by a format writer chosen by content type. That content type is inferred
 * from the media types of the bindings the script's AST reads, and defaults to application/java.
 */
package com.garletia.weave.el

import com.garletia.weave.grammar.{DynamicSelectorOpId, ValueSelectorOpId}
import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.UnknownLocationCapable
import com.garletia.weave.model.values.Value
import com.garletia.weave.module.DataFormatManager
import com.garletia.weave.module.option.{EmptySettings, Settings}
import com.garletia.weave.module.writer.Writer
import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.operators.BinaryOpNode
import com.garletia.weave.parser.ast.structure.{NameNode, StringNode}
import com.garletia.weave.parser.ast.variables.VariableReferenceNode
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.values.{AttributeDelegateValue => SelectedValue}
import org.mule.runtime.api.el.BindingContext
import org.mule.runtime.api.metadata.{MediaType, TypedValue}

class MuleTypedValueWriter(bindingContext : BindingContext, astNode : AstNode) extends Writer {
  /**
   * Set by writeValue when a TypedValue passes through. When set, result returns it and close
   * leaves the delegate untouched.
   */
  var typeValueResult : Option[TypedValue[_]] = None

  override val settings: Settings = new EmptySettings()
  /**
   * Resolved only on first use, so a value that passes through never triggers media type inference
   * or writer lookup. Throws if no format matches the inferred type.
   */
  lazy val delegate: Writer = DataFormatManager.byContentType(outputMediaType.toRfcString).map(_.writer(None)).getOrElse(throw new RuntimeException(s"Unable to find a writer for ${outputMediaType.toRfcString}"))
  lazy val outputMediaType = inferImplicitOutput(bindingContext, astNode)

  override def startDocument(location: LocationCapable): Unit = {}

  override def defineNamespace(location: LocationCapable, prefix: String, uri: String): Unit = delegate.defineNamespace(location, prefix, uri)

  override def endDocument(location: LocationCapable): Unit = {}

  override def flush(): Unit = delegate.flush()

  override def writeValue(value: Value[_])(implicit ctx: EvaluationContext): Unit = {
    value match {
      // A wrapped value whose inner value is a MuleTypedValue is unwrapped back to its original
      // TypedValue.
      case v : SelectedValue if v.value.isInstanceOf[MuleTypedValue] => typeValueResult = Some(v.value.asInstanceOf[MuleTypedValue].typedValue)
      case m : MuleTypedValue => typeValueResult = Some(m.typedValue)
      // Any other value is written by the delegate as a complete document of its own.
      case _ =>
        delegate.startDocument(UnknownLocationCapable)
        delegate.writeValue(value)
        delegate.endDocument(UnknownLocationCapable)
    }
  }

  override def result: Any = typeValueResult.getOrElse(delegate.result)

  override def close(): Unit = {
    if(typeValueResult.isEmpty) {
      delegate.close()
    }
  }

  def inferImplicitOutput(bindingContext: BindingContext, astNode: AstNode): MediaType = {
    val mediaTypes: Seq[String] = inferOutputMediaType(bindingContext, astNode).map(_.withoutParameters().toRfcString).distinct
    if(mediaTypes.nonEmpty) {
      if(mediaTypes.size == 1 && mediaTypes.head == "*/*") {
        MediaType.create("application", "java")
      } else if(mediaTypes.size == 1) {
        MediaType.parse(mediaTypes.head)
      } else {
        throw new RuntimeException(s"Unable to infer a media type as more than one is being used: ${mediaTypes.mkString(",")}")
      }
    } else {
      MediaType.create("application", "java")
    }
  }

  /**
   * Collects media types depth-first. A reference to a bound identifier yields that binding's
   * media type. Selecting a key from the variables map yields that entry's media type, or nothing
   * if the key is absent. Any other node concatenates the results from its children.
   */
  def inferOutputMediaType(bindingContext: BindingContext, astNode: AstNode, declaredMimeTypes: Seq[MediaType] = Seq()): Seq[MediaType] = {
    astNode match {
      case b @ VariableReferenceNode(variableName) if bindingContext.identifiers().contains(variableName.name) =>
        Seq(bindingContext.lookup(variableName.name).get().getDataType.getMediaType)
      case b@BinaryOpNode(op, valueSelector, stringLiteral) if isSubBindingSelection(b, bindingContext) =>
        val variable = valueSelector.asInstanceOf[VariableReferenceNode].variable.name
        val availableValue = bindingContext.lookup(variable).get().getValue.asInstanceOf[java.util.Map[String, TypedValue[_]]]
         def mediaTypeOf(key: String): Seq[MediaType] = Option(availableValue.get(key)).map(t => Seq(t.getDataType.getMediaType)).getOrElse(Seq.empty)
        stringLiteral match {
          case StringNode(key, _) =>  mediaTypeOf(key)
          case NameNode(value, ns) =>
            value match {
              case StringNode(key, _) => mediaTypeOf(key)
              case _ => Seq.empty
            }
          case _ => Seq.empty
        }
      case node => node.children.flatMap(inferOutputMediaType(bindingContext, _))
    }
  }

  // Whether the node selects an entry out of the `variables` binding
  def isSubBindingSelection(bi: BinaryOpNode, bindingContext: BindingContext): Boolean = {
    (bi.opId == ValueSelectorOpId || (bi.opId == DynamicSelectorOpId && (bi.rhs.isInstanceOf[StringNode] || bi.rhs.isInstanceOf[NameNode]))) &&
      bi.lhs.isInstanceOf[VariableReferenceNode] && bi.lhs.asInstanceOf[VariableReferenceNode].variable.name == "variables" &&
      bindingContext.identifiers().contains("variables")
  }
}
