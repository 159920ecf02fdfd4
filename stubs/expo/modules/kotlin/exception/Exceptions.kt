// Stand-in for the Expo modules host: not Expo itself, only what SmsReaderModule calls.
package expo.modules.kotlin.exception

object Exceptions {
  class ReactContextLost : RuntimeException("The React context has been lost")
}
