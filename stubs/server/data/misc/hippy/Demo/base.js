// Hippy core stand-in of the Demo bundle.
var Hippy = function (app) { this.app = app; };
Hippy.prototype.start = function () { return this.app.appName; };
