/*
 * Names the four orderings the library screen applies to clip lists.
 */
package com.zenbetro.ui.library

enum class ClipSortOrder { NEWEST, OLDEST, GAME_NAME, LONGEST }
