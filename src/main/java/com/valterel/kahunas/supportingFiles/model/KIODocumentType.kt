/*
 * Names three document formats as plain enum constants without values.
 */
package com.valterel.kahunas.supportingFiles.model

enum class KIODocumentType {
    PDF,
    DOC,
    DOCX
}
