package cn.priravan.loc

import com.ixbenex.lovers.R

/**
 * Ids of views that several screens share.
 */
object ViewIds {
    const val ivBack = R.id.ivBack
}
