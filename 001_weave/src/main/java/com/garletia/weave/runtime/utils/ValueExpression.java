package com.garletia.weave.runtime.utils;

import com.garletia.weave.model.values.Value;

/**
 * Abstraction  to an expression which may be computed to a value
 */
public interface ValueExpression
{
    /**
     * Executes the given expression in order to compute a value
     */
    Value<?> execute();
}
