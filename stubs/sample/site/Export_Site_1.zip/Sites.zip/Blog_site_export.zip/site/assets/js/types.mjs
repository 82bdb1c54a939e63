export const types = {
    url: `/content/management/api/v1.1/types`
};
