package com.quamevia.alding2.entity;

// Reply to the blood-pressure and thermometer switches.
public class SwitchBloodResp extends CommonResponse {
}
