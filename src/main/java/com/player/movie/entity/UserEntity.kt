/*
 * Mutable user record whose fields default to empty strings, except sex, which defaults to 0.
 */
package com.player.movie.entity

class UserEntity {

    var userId: String = ""

    var createDate: String = ""

    var updateDate: String = ""

    var username: String = ""

    var telephone: String = ""

    var email: String = ""

    var avater: String = ""

    var birthday: String = ""

    /**
     * Kept as an Int, unlike every other field here.
     */
    var sex = 0

    var role: String = ""

    var sign: String = ""

    var password: String = ""

    var region: String = ""

    override fun toString(): String {
        // Every value is wrapped in single quotes, including the numeric sex, e.g. sex='0'.
        return "UserEntity{" +
                "userId='" + userId + '\'' +
                ", createDate='" + createDate + '\'' +
                ", updateDate='" + updateDate + '\'' +
                ", username='" + username + '\'' +
                ", telephone='" + telephone + '\'' +
                ", email='" + email + '\'' +
                ", avater='" + avater + '\'' +
                ", birthday='" + birthday + '\'' +
                ", sex='" + sex + '\'' +
                ", role='" + role + '\'' +
                ", sign='" + sign + '\'' +
                ", password='" + password + '\'' +
                ", region='" + region + '\'' +
                '}'
    }
}
