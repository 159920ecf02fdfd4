// Stand-in for the Expo modules host: not Expo itself, only what SmsReaderModule calls.
package expo.modules.kotlin

import android.content.Context

/** What the host hands a module: the React Native context, or null once it is gone. */
class AppContext(val reactContext: Context?)
