package com.ixbenex.lovers.helper

object AppHelper {
    val phoneValidator = PhoneValidator()

    class PhoneValidator {
        /**
         * A mainland mobile number: 11 digits, starting with 1 and then 3 to 9.
         */
        fun isPhoneNumber(phone: String?): Boolean {
            return phone != null && phone.matches(Regex("1[3-9]\\d{9}"))
        }
    }
}
