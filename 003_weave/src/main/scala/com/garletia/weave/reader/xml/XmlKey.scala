/*
 * Wraps a DOM element as a key: evaluating it yields a qualified name from the element's local
 * name and namespace, and its attributes are exposed as a sequence that walks the DOM attribute
 * map by index, skips namespace declarations and gives each attribute a child location.
 */
package com.garletia.weave.reader.xml

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.location.Location
import com.garletia.weave.model.structure.{NameSeq, Namespace, QualifiedName}
import com.garletia.weave.model.values.{AttributesValue, KeyValue, NameValuePairValue}
import org.w3c.dom.{Attr, Node}

class XmlKey(element: Node, loc: XmlLocation) extends KeyValue {

  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = {
    // Counts raw attributes, so an element holding only xmlns declarations still gets Some, and
    // its sequence is empty.
    if (element.getAttributes.getLength > 0) Some(new XmlAttributesValue(element, loc)) else None
  }

  override def toString(): String = element.getLocalName

  /**
   * Computed once on first use; a null namespace URI gives no namespace.
   */
  lazy val kv = {
    val ns: Option[Namespace] = if (element.getNamespaceURI == null) None else Some(new Namespace(element.getPrefix, element.getNamespaceURI))
    new QualifiedName(element.getLocalName, ns)
  }

  override def evaluate(implicit ctx: EvaluationContext): QualifiedName = {
    kv
  }

  class XmlAttributesValue(element: Node, loc: XmlLocation) extends AttributesValue {

    override def evaluate(implicit ctx: EvaluationContext): NameSeq = new NameSeq {
      // Namespace declarations (xmlns) are skipped, they are not exposed as attributes
      private val attrs: Iterator[Attr] = new Iterator[Attr] {
        private var i = 0

        def hasNext: Boolean = i < element.getAttributes.getLength

        def next: Attr = {
          val r = element.getAttributes.item(i)
          i += 1
          r.asInstanceOf[Attr]
        }
      }.filter(a => a.getNamespaceURI != "http://www.w3.org/2000/xmlns/")

      override def next(): NameValuePairValue = {
        val attr = attrs.next()
        // An attribute named id gets the location loc.child("@id").
        new XmlAttribute(attr, loc.child(s"@${attr.getName}"))
      }

      override def hasNext: Boolean = attrs.hasNext
    }

    override def location(): Location = loc
  }

  override def location(): Location = loc
}
