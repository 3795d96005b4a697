function app(){ return 1; }
