/*
 * Declares one shared constant, AD_TAG, for ad-related code.
 */
package eu.kanade.tachiyomi

const val AD_TAG = "CL-AD"
