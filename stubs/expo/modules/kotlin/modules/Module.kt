// Stand-in for the Expo modules host: not Expo itself, only what SmsReaderModule calls.
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext

/**
 * Unlike Expo's Module, whose appContext callers can only read, this stub lets any caller set it,
 * as the tests do.
 */
abstract class Module {
  /** Set by the host before it calls any function of the module. */
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinitionData
}
