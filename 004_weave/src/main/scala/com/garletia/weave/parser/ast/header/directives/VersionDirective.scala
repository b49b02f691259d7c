/*
 * Version directive node; major and minor keep their source text, not parsed numbers.
 */
package com.garletia.weave.parser.ast.header.directives

import com.garletia.weave.parser.ast.AstNode

case class VersionDirective(major: VersionMajor, minor: VersionMinor) extends DirectiveNode

case class VersionMajor(v: String) extends AstNode

case class VersionMinor(v: String) extends AstNode
