package com.quamevia.alding2.entity;

// A reply that carries only its state.
public class GeneralResponse extends CommonResponse {
}
