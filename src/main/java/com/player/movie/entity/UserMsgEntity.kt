/*
 * Holds four user counts and an age, each kept as a string.
 */
package com.player.movie.entity

class UserMsgEntity {

    var userAge: String = ""

    var viewRecordCount: String = ""

    var playRecordCount: String = ""

    var favoriteCount: String = ""
}
