package ru.lorririx.volga.model

/** A card's operation has the same shape as a wallet's. */
typealias CardOperation = Operation
