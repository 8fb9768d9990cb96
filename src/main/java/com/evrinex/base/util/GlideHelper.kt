/*
 * Declares an empty singleton object with no members.
 */
package com.evrinex.base.util

object GlideHelper
