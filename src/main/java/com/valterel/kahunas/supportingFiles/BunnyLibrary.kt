package com.valterel.kahunas.supportingFiles

/**
 * The media libraries uploads go to; the client home shows the progress of check-in uploads only.
 */
enum class BunnyLibrary {
    CheckIn,
    Chat
}
