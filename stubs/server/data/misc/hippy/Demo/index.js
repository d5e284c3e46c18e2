// Demo page: registers its component with the engine.
new Hippy({ appName: 'Demo', entryPage: function () { return 'Demo page'; } }).start();
