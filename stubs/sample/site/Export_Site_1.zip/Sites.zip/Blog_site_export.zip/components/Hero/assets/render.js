define([], function () {
    'use strict';
    return function (args) {
        var title = (args.data && args.data.title) || 'Hero';
        return '<h1 class="hero">' + title + '</h1>';
    };
});
