// Stand-in for the Expo modules host: not Expo itself, only what SmsReaderModule calls.
package expo.modules.kotlin.modules

/** A module's name and its functions, which the host calls by name with JS-style arguments. */
class ModuleDefinitionData(val name: String, private val functions: Map<String, (List<Any?>) -> Any?>) {
  /**
   * Runs the function at once and returns its result, where Expo runs an AsyncFunction
   * asynchronously and resolves a JS promise.
   */
  fun call(function: String, vararg args: Any?): Any? =
    (functions[function] ?: throw IllegalArgumentException("No function $function in $name"))(args.toList())
}

class ModuleDefinitionBuilder {
  @PublishedApi internal val functions = LinkedHashMap<String, (List<Any?>) -> Any?>()
  private var name = ""

  fun Name(name: String) {
    this.name = name
  }

  fun AsyncFunction(name: String, body: () -> Any?) {
    functions[name] = { body() }
  }

  inline fun <reified P0> AsyncFunction(name: String, crossinline body: (P0) -> Any?) {
    functions[name] = { args -> body(argument(args, 0)) }
  }

  inline fun <reified P0, reified P1> AsyncFunction(name: String, crossinline body: (P0, P1) -> Any?) {
    functions[name] = { args -> body(argument(args, 0), argument(args, 1)) }
  }

  /** JS numbers arrive as Double; an Int parameter gets the number converted. */
  @PublishedApi internal inline fun <reified T> argument(args: List<Any?>, index: Int): T {
    val value = args[index]
    return (if (value is Number && T::class == Int::class) value.toInt() else value) as T
  }

  fun build() = ModuleDefinitionData(name, functions)
}

fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
  ModuleDefinitionBuilder().apply(block).build()
