// Stand-in for the Instabug SDK's invocation events (com.instabug.library.invocation).
package com.instabug.library.invocation

enum class InstabugInvocationEvent { SHAKE }
