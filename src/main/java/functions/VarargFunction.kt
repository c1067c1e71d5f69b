package functions

import kotlin.jvm.internal.FunctionBase

/**
 * A function whose arguments are passed to it as a single array.
 */
@SinceKotlin("1.3")
public interface VarargFunction<out R> : Function<R>, FunctionBase<R> {
    /**
     * Arguments arrive as one array, regardless of the declared arity.
     */
    fun invokeVarargs(vararg args: Any?): R

    override val arity: Int
}
