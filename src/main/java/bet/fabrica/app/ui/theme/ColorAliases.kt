package bet.fabrica.app.ui.theme

// The capitalized names that some screens import for the same colours.
val Gray200 = gray200
val Gray300 = gray300
val Gray400 = gray400
val Gray700 = gray700
val Green500 = green500
val Green600 = green600
val Orange500 = orange500
val Red400 = red400
val Slate900 = slate900
val Slate950 = slate950
val Yellow100 = yellow100
val colorPending = ColorPending
