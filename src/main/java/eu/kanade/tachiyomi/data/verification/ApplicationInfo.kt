package eu.kanade.tachiyomi.data.verification
