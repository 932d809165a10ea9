package com.ixleza.client.events;

//Event to send when there is need to change hide text setting

public class ChangeHideTextSettings {
}
