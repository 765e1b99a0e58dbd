/*
 * Unchecked wrapper that ReflectionHelper throws in place of checked reflection and lookup
 * exceptions.
 */
package com.velnenor.areffect;

final class ReflectionException extends RuntimeException {
    private static final long serialVersionUID = 409801478069552168L;
    public ReflectionException(Throwable throwable) {
        super(throwable);
    }
}
