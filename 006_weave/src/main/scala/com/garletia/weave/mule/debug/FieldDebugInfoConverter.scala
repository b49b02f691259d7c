package com.garletia.weave.mule.debug

import com.garletia.weave.debugger._
import org.mule.api.debug.FieldDebugInfo
import org.mule.api.debug.FieldDebugInfoFactory.createFieldDebugInfo

import scala.collection.JavaConverters._

//TODO: CHECK ARRAY FIRST ITEM AND NAMED FUNCTION WITH NON SIMPLE VALUES
class FieldDebugInfoConverter() {

  def build(name : String, value: DebuggerValue) : FieldDebugInfo[_] = {
    value match {

      case ObjectDebuggerValue(fields, typeName) =>
        createFieldDebugInfo(name, typeName, fields.map(field => {
          //TODO add meta
          val f = build("value", field.value)
          // Attribute entries are named "@" plus the attribute name, e.g. "@id".
          val attributesInfo = createFieldDebugInfo("attributes", "", field.key.attr.map(attr => build(s"@${attr.name}", attr.value)))
          // Each field becomes a node named by its own key, holding "value" and
          // "attributes" children.
          createFieldDebugInfo(field.key.name, "", List(f, attributesInfo))
        }).toList.asJava)
      case ArrayDebuggerValue(values, typeName) =>
        // Array items are named by index, e.g. "[0]", "[1]".
        createFieldDebugInfo(name, typeName, values.zipWithIndex.map(entry => build("[" + entry._2 + "]", entry._1)).toList.asJava)
      case DebuggerFunction(parameters, typeName) =>
        // Functions show only their parameter list, e.g. "(a,b)".
        createFieldDebugInfo(name, typeName, s"(${parameters.mkString(",")})")
      case SimpleDebuggerValue(v, typeName) =>
        createFieldDebugInfo(name, typeName, v)
      case OperatorDebuggerValue(opName, types) =>
        createFieldDebugInfo(name, opName, types.mkString(","))
    }
  }
}
