fetch('/content/published/api/v1.1/items?q=dish').then(function (response) { return response.json(); });
var types = { url: `/content/management/api/v1.1/types` };
