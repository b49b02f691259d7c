/*
 * Declares an empty class that has no fields or behaviour.
 */
package com.garletia.weave.engine

class ExecutionFrame {

}
