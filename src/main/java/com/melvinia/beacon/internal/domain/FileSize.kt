package com.melvinia.beacon.internal.domain

/** Sizes of attachments as people read them (B, KB, MB). */
internal object FileSize {
    object Formatter {
        fun format(bytes: Long): String = when {
            bytes < 1024 -> "$bytes B"
            bytes < 1024 * 1024 -> "${bytes / 1024} KB"
            else -> String.format("%.1f MB", bytes / (1024.0 * 1024.0))
        }
    }
}
