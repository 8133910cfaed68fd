/*
 * Failure kinds from recognize: network or token errors, versus failed encoding or recognition.
 */
package com.pelvitix.setting.translateball.capture

enum class RecognitionError {
    ERROR_NETWORK,
    ERROR_RECOGNITION
}
