/*
 * Holds fixed user-facing texts for a timeout and a server error; because message is a var,
 * changing it affects every later reader.
 */
package com.valterel.kahunas.supportingFiles.network.newApi

enum class ResponseErrorMessage(var message: String) {
        TimedOut("Oh no! It looks like your internet connection is a little slow right now.\n" +
                "Please check your connection and try again or contact support for help"),
        Error500("Sorry, we had some technical problems.\n" +
                "Please try again later or contact support for help")
}
