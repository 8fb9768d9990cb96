package com.obnobex.restaurant.andr.bean

import java.io.Serializable

/**
 * Element of the home page's top goods list. No code reads its fields, so it declares none.
 */
class TopGoodsBean : Serializable
