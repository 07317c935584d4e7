/*
 * A single shared exception instance signalling that a user already exists.
 */
package eu.kanade.tachiyomi.util

object UserAlreadyExistsException : ShuanqException("用户已存在!!!")
